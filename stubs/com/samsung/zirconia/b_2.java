package com.samsung.zirconia;

/**
 * Stand-in for the Samsung Apps licence listener (com.samsung.zirconia.b_2, Zirconia).
 */
public interface b_2 {

	void licenseCheckedAsValid();

	void licenseCheckedAsInvalid();
}
