package com.norvelio.citytag.util;

import module.AppModule;

/**
 * Empty subclass; all behaviour comes from AppModule.
 */
public class MyAppGlideModule extends AppModule {

}
