package com.telmedor.ws.data.entity;

public class WRight extends WRightKey {
}
