package com.telmedor.ws.data.entity;

public class WPaymentsdept extends WPaymentsdeptKey {
}
