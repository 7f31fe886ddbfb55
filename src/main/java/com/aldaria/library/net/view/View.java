/*
 * Empty marker interface extended by both callback contracts; it declares no methods.
 */
package com.aldaria.library.net.view;

public interface View {
}
