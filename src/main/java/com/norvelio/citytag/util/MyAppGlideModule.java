package com.norvelio.citytag.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Empty subclass; all behaviour comes from AppGlideModule.
 */
public class MyAppGlideModule extends AppGlideModule {

}
