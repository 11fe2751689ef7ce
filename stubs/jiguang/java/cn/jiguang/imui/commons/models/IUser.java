// Stand-in for the Jiguang IMUI chat library (cn.jiguang.imui): the sender of a chat message.
package cn.jiguang.imui.commons.models;

public interface IUser {

    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
