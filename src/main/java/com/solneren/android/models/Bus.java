/*
 * Empty model type with no fields; BusStation keeps a list of these.
 */
package com.solneren.android.models;

public class Bus {

}
