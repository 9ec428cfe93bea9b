// Stand-in for the old WeChat SDK's PayResp (the SDK can't be had): the answer to a WeChat Pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
