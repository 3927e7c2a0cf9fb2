/*
 * Holds a type byte and a Cmd40 with a power switch. cmd40 is created with every bean, whatever
 * the type.
 */
package com.branoro.bean;

/** A command bean by body type; 0x40 carries the set command's switches. */
public class AirBean {

	public byte type;
	public Cmd40 cmd40 = new Cmd40();

	public AirBean(byte type) {
		this.type = type;
	}

	public static class Cmd40 {
		public SwitchBean switchBean = new SwitchBean();
	}

	public static class SwitchBean {
		public boolean powerStatus;
	}
}
