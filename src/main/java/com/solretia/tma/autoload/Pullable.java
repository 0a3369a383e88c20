package com.solretia.tma.autoload;

/**
 * 实现该接口，既可以改变默认的下拉刷新和上拉更多的默认判断逻辑
 *
 */
public interface Pullable {
	/*
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * return true如果可以下拉否则return false
	 */
	public boolean canPullDown();
	/*
	 * 判断是否可以加载更多，如果不需要此功能可以直接return false
	 * return true如果可以上拉否则return false
	 */
	public boolean canPullUp();
}
