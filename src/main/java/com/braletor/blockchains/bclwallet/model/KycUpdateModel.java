/*
 * Carries a single public integer status; no code here limits its range.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * @Describe kyc状态更新到后台的接口model
 */
public class KycUpdateModel extends BaseModel {


    public int status;
}
