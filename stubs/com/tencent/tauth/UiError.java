// Sign-in stand-in for Tencent's QQ SDK UiError (not served): the stand-in never fails, so it is
// never made.
package com.tencent.tauth;

public class UiError {
}
