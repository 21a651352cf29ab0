package com.telmedor.ws.data.entity;

public class WStore extends WStoreKey {
}
