/*
 * Empty Serializable parent that the value objects in this package extend; it adds no fields or
 * behaviour.
 */
package com.dorvira.model.data.vo;

import java.io.Serializable;

public class BaseVO implements Serializable {}
