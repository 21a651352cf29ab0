package com.telmedor.ws.data.entity;

public class WPayments extends WPaymentsKey {
}
