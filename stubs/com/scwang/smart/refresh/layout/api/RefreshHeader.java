// Stand-in for SmartRefreshLayout's header type.
package com.scwang.smart.refresh.layout.api;

public interface RefreshHeader extends RefreshComponent {
}
