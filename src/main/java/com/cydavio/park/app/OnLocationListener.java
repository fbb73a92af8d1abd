/*
 * Receives the located city code; App calls it once it is registered through setLocationListener.
 */
package com.cydavio.park.app;

/**
 * 定位到城市时回调
 */
public interface OnLocationListener {
    void onLocation(String cityCode);
}
