/*
 * Empty subclass that takes all of its share callback handling from the Umeng
 * WBShareCallBackActivity base class.
 */
package com.mimerel.chiefsteward;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
