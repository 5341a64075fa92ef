package org.microemu.cldc.sms;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/** Test-only sms transport for MicroEmulator: absent (as with no transport) unless a test sets paid; records what is sent. */
public class Connection implements ConnectionImplementation, MessageConnection {
	public static boolean paid;
	public static String to, text;
	private String name;
	private String payload;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws ConnectionNotFoundException {
		if (!paid) throw new ConnectionNotFoundException(name);
		this.name = name;
		return this;
	}

	public Message newMessage(String type) {
		return (TextMessage) data -> payload = data;
	}

	public void send(Message msg) {
		to = name;
		text = payload;
	}

	public void close() {
	}
}
