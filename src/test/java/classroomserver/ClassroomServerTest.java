/*
 * Checks the classroom backend replacement with two socket clients of room 10001 and no app. Both
 * clients enter with the room password, then the test asserts a room lookup, a gateway config
 * call, a refused entry, a relayed chat line and the message history.
 */
package classroomserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** The classroom backend replacement, as two clients of one room use it (no app involved). */
public class ClassroomServerTest {

    @Test
    public void answersItsRoomsAndRelaysSignalsWithHistory() throws Exception {
        // If this JVM already runs a server, recorded in a system property, startDefault only
        // returns a handle to it, so the test passes whether or not the run listener started the
        // server first.
        ClassroomServerProcess.startDefault();
        TeacherClient teacher = TeacherClient.forDefaultRoom().enter("pass10001");
        // The second client has userId 30001 and role 1, the role LoginActivity lists as student,
        // so the relay is seen from another user.
        TeacherClient student = new TeacherClient("school.test", "10001", 30001, 1).enter("pass10001");
        try {
            JSONObject room = teacher.call("https://classroom.school.test/eduroom/live/10001", "GET", null);
            assertEquals("Stand-in class", room.getJSONObject("data").getJSONObject("room").getString("roomName"));
            JSONObject config = teacher.call("https://classroom-gateway.school.test/api/v1/non-core/config/info?roomId=10001&userId=20001", "GET", null);
            assertEquals(200, config.getIntValue("code"));

            JSONObject unknown = new JSONObject();
            unknown.put("roomUuid", "99999");
            unknown.put("userUuid", 30001);
            unknown.put("role", 1);
            unknown.put("password", "x");
            // An unknown room id comes back as code 40401 inside the JSON body and not as an
            // exception, because call parses whatever body the server answers.
            assertEquals(40401, teacher.call("https://classroom.school.test/eduroom/live/entry", "POST", unknown).getIntValue("code"));

            JSONObject line = new JSONObject();
            line.put("text", "good morning");
            teacher.send(1, line);
            JSONObject seen = student.await(1, 20001);
            assertNotNull("the student sees the teacher's line", seen);
            assertTrue(seen.getString("content").contains("good morning"));
            assertNotNull(seen.get("signalId"));
            assertNotNull(seen.get("createTime"));
            // await matches on fromId and not on who is asking, so asking the teacher for fromId
            // 20001 finds its own line echoed back.
            assertNotNull("the sender sees its own line too", teacher.await(1, 20001));

            String history = teacher.call("https://classroom.school.test/eduroom/live/10001/message/history", "GET", null)
                    .getJSONObject("data").getJSONArray("messages").toJSONString();
            assertTrue(history, history.contains("good morning"));
        } finally {
            // Only the sockets are closed; the server process keeps running for later tests in the
            // same JVM.
            teacher.close();
            student.close();
        }
    }
}
