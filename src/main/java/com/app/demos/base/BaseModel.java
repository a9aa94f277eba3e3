package com.app.demos.base;

import java.io.Serializable;

/**
 * 所有数据模型的基类，可放进 Bundle / Intent
 */
public class BaseModel implements Serializable {
}
