// Stand-in for the Umeng update SDK's update response: no update server exists here, so none is ever filled.
package com.umeng.update;

public class o {
}
