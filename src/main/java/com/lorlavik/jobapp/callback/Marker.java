/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package com.lorlavik.jobapp.callback;

public interface Marker {
}
