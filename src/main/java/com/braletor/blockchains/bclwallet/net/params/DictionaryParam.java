/*
 * Paged request for getCertificateType; dictCategory picks which dictionary the server returns.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class DictionaryParam extends CommonPageParam {

    public String dictCategory;// 字典标识，目前USERTYPE为用户类型；CRED为证件类型，SEX为性别，VERIFY为认证状态，MEM为会员等级，CURRENCY为货币

}
