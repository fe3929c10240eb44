/*
 * Base equality for models: any two objects of the same runtime class are equal, and all share one
 * hash taken from the class name.
 */
package com.ai.abc.core.model;

import java.io.Serializable;

/**
 * 功能说明:模型基类，同一类的两个对象相等，各子类再比较自己的字段
 */
public abstract class AbstractModel<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean equals(Object o) {
		return o != null && getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}
}
