// Stand-in for PickerView's TimePickerView; the app only declares a field of this type.
package com.bigkoo.pickerview.view;

public class TimePickerView {
}
