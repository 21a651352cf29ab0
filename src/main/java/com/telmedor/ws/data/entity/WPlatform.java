package com.telmedor.ws.data.entity;

public class WPlatform {
}
