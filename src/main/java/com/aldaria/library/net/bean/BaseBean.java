/*
 * Serializable base type for data beans, with a fixed serialVersionUID.
 */
package com.aldaria.library.net.bean;

import java.io.Serializable;

/**
 * <p> 描述：数据Bean基类 </p>
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 407724677531788876L;
}
