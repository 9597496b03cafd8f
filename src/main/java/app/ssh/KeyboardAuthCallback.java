/*
 * Keyboard-interactive SSH authentication callback that answers server challenges from the owning
 * session's stored password.
 */
package app.ssh;

import com.trilead.ssh2.InteractiveCallback;

public final class KeyboardAuthCallback implements InteractiveCallback {
    public final SshSession owner;

    @Override
    public final String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) {
        SshSession session = this.owner;
        String[] answers = new String[numPrompts];

        // Every slot starts as an empty string so no answer is null; zero prompts return an empty
        // array, and two or more leave all answers blank.
        for (int index = 0; index < numPrompts; index++) {
            answers[index] = "";
        }

        // A single prompt is answered with the stored password
        if (numPrompts == 1) {
            String password = session.password;
            // A null password is sent as an empty string.
            answers[0] = password != null ? password : "";
        }
        return answers;
    }

    public KeyboardAuthCallback(SshSession owner) {
        this.owner = owner;
    }
}
