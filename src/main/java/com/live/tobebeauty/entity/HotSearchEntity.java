/*
 * Empty entity class with no fields or methods.
 */
package com.live.tobebeauty.entity;

public class HotSearchEntity {
}
