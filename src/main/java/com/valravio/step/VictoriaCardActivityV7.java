/*
 * Reuses VictoriaCardActivity's behaviour unchanged under a separate activity class name.
 */
package com.valravio.step;

public class VictoriaCardActivityV7 extends VictoriaCardActivity {
}
