package com.cyvenix.tweets.activity;

public class MyQRCodeActivity34 {
}
