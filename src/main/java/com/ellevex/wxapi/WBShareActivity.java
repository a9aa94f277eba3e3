/*
 * An empty class that declares no fields, methods or supertype.
 */
package com.ellevex.wxapi;

public class WBShareActivity{
}
