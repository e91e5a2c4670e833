package com.weltara.sdk;

public final class R
{
    private R()
    {

    }
}
