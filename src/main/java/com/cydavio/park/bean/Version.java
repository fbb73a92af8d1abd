package com.cydavio.park.bean;

import com.cydavio.park.utils.OnlyouUpdateManager;

/**
 * 服务端返回的版本信息
 */
public class Version extends OnlyouUpdateManager.Version {
}
