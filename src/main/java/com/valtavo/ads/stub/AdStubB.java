/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtavo.ads.stub;

public class AdStubB {
}
