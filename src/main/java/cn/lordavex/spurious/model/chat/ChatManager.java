/*
 * Empty class marked with the javax.inject Singleton scope annotation.
 */
package cn.lordavex.spurious.model.chat;

import javax.inject.Singleton;

@Singleton
public class ChatManager {
}
