/*
 * Paged body for getMsgList; type selects the message kind and is sent as a string.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class MessageParam extends CommonPageParam {

    public String type;// 1为订单消息，2为系统消息，3为酒店消息
}
