// Stand-in for SmartRefreshLayout's state enum (only the states this stand-in passes through).
package com.scwang.smart.refresh.layout.constant;

public enum RefreshState {
    None, Refreshing, Loading
}
