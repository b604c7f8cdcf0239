/*
 * Client entrypoint whose initializer is empty, so nothing registers client-side here.
 */
package me.andy.chatformatmod.client;

import net.fabricmc.api.ClientModInitializer;

public class ChatformatmodClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
