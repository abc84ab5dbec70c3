package com.bradavo.ZET_MOBILE_app;

public class token_test {
}
