// Stand-in for the Umeng feedback SDK's reply type as its sync callback hands replies on.
package com.umeng.fb.f;

public class k {
}
