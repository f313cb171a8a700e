package com.gallenor.ohmidios;

import android.app.Application;

import com.gallenor.ohmidios.util.OkHttpHelper;

public class OhGodApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpHelper.setPicasso(this);
    }
}
