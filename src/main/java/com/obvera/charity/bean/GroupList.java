/*
 * Holds no fields or methods; it exists only as a type.
 */
package com.obvera.charity.bean;

public class GroupList {
}
