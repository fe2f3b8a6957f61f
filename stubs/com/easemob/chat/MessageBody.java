// Stand-in for the EaseMob IM SDK (not served here): common type of the five message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
