// Stand-in for the backend's account operations: password reset by a mailed code (the mail is
// printed on this program's console and kept in an outbox), e-mail and password change, account
// deactivation, and the account's own info. Works on the users of Backend.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AccountOps {
    static final int INVALID_EMAIL = 11;
    static final int INCORRECT_CODE = 90;
    static final int ACCOUNT_DISABLED = 81;
    static final int USER_DEACTIVE = 0;

    private final Backend backend;
    /** Reset codes by e-mail address; a code works once. */
    private final Map<String, String> resetCodes = new HashMap<String, String>();
    /** The last mail sent to each address. */
    private final Map<String, String> outbox = new HashMap<String, String>();
    private final Set<String> deactivated = new HashSet<String>();

    private AccountOps(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        AccountOps ops = new AccountOps(backend);
        Backend.Operation logIn = backend.operations.get("login_version_2");
        Backend.Operation userStatus = backend.operations.get("get_user_status");
        backend.register("login_version_2", request -> ops.isDeactivated(ops.byEmail(Backend.string(request, "email")))
                ? Backend.Reply.error(ACCOUNT_DISABLED) : logIn.handle(request));
        backend.register("get_user_status", request -> ops.userStatus(request, userStatus));
        backend.register("fgt_pwd_version_2", ops::sendResetCode);
        backend.register("chg_pwd_by_code_version_2", ops::resetPassword);
        backend.register("standin_outbox", ops::lastMail);
        backend.registerForUser("change_email", ops::changeEmail);
        backend.registerForUser("chg_pwd", ops::changePassword);
        backend.registerForUser("de_act", ops::deactivate);
        Backend.Operation settings = backend.operations.get("standin_settings");
        backend.register("standin_settings", request -> ops.settings(request, settings));
        if (!backend.operations.containsKey("get_user_inf")) backend.registerForUser("get_user_inf", ops::userInfo);
    }

    private Backend.User byEmail(String email) {
        synchronized (backend) {
            return email == null ? null : backend.usersByEmail.get(email);
        }
    }

    private synchronized boolean isDeactivated(Backend.User user) {
        return user != null && deactivated.contains(user.id);
    }

    private Backend.Reply userStatus(JsonObject request, Backend.Operation active) {
        if (Backend.integer(request, "type", 0) == 1 && isDeactivated(byEmail(Backend.string(request, "data")))) {
            JsonObject data = new JsonObject();
            data.addProperty("user_status", USER_DEACTIVE);
            return Backend.Reply.ok(data);
        }
        return active.handle(request);
    }

    /** The test's switch of the sign-up form: turn_off_user_info asks for the name only (review-mode sign-up). */
    private Backend.Reply settings(JsonObject request, Backend.Operation others) {
        synchronized (backend) {
            if (request.has("turn_off_user_info")) backend.settings.turnOffUserInfo = request.get("turn_off_user_info").getAsBoolean();
        }
        if (others != null) return others.handle(request);
        return Backend.Reply.ok(null);
    }

    /** Mails a six-digit code to the address of an account (printed on the console). */
    private Backend.Reply sendResetCode(JsonObject request) {
        String email = Backend.string(request, "email");
        Backend.User user = byEmail(email);
        if (user == null || isDeactivated(user)) return Backend.Reply.error(Backend.EMAIL_NOT_FOUND);
        String code = String.valueOf(100000 + Integer.parseInt(backend.randomHex(3), 16) % 900000);
        String mail = "To: " + email + "\nYour code to set a new password: " + code;
        synchronized (this) {
            resetCodes.put(email, code);
            outbox.put(email, mail);
        }
        System.out.println("[mail] " + mail.replace("\n", " | "));
        return Backend.Reply.ok(email);
    }

    /** The code mailed to the address sets the new password (pwd, as the log-in sends it) and signs the user in. */
    private Backend.Reply resetPassword(JsonObject request) {
        String email = Backend.string(request, "email");
        Backend.User user = byEmail(email);
        if (user == null || isDeactivated(user)) return Backend.Reply.error(Backend.EMAIL_NOT_FOUND);
        String password = Backend.string(request, "pwd");
        if (password == null || password.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
        synchronized (this) {
            String code = resetCodes.get(email);
            if (code == null || !code.equals(Backend.string(request, "vrf_code"))) return Backend.Reply.error(INCORRECT_CODE);
            resetCodes.remove(email);
        }
        synchronized (backend) {
            user.password = password;
        }
        return Backend.Reply.ok(backend.sessionData(user, backend.newSession(user)));
    }

    private synchronized Backend.Reply lastMail(JsonObject request) {
        String mail = outbox.get(Backend.string(request, "email"));
        return mail == null ? Backend.Reply.error(Backend.EMAIL_NOT_FOUND) : Backend.Reply.ok(mail);
    }

    /** Registers a new e-mail address and password, the current password (old_pwd) confirming it. */
    private Backend.Reply changeEmail(JsonObject request, Backend.User user) {
        String email = Backend.string(request, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Backend.Reply.error(INVALID_EMAIL);
        synchronized (backend) {
            if (!user.password.equals(Backend.string(request, "old_pwd"))) return Backend.Reply.error(Backend.WRONG_PASSWORD);
            Backend.User other = backend.usersByEmail.get(email);
            if (other != null && other != user) return Backend.Reply.error(Backend.EMAIL_ALREADY_USED);
            String password = Backend.string(request, "new_pwd");
            if (password == null || password.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
            backend.usersByEmail.remove(user.email);
            user.email = email;
            backend.usersByEmail.put(email, user);
            user.password = password;
            user.updateEmailFlag = 1;
        }
        return Backend.Reply.ok(email);
    }

    private Backend.Reply changePassword(JsonObject request, Backend.User user) {
        synchronized (backend) {
            if (!user.password.equals(Backend.string(request, "old_pwd"))) return Backend.Reply.error(Backend.WRONG_PASSWORD);
            String password = Backend.string(request, "new_pwd");
            if (password == null || password.isEmpty()) return Backend.Reply.error(Backend.DATA_FORMAT_WRONG);
            user.password = password;
        }
        return Backend.Reply.ok(user.email);
    }

    /** Closes the account: its session ends and it can no longer log in. */
    private Backend.Reply deactivate(JsonObject request, Backend.User user) {
        synchronized (this) {
            deactivated.add(user.id);
        }
        synchronized (backend) {
            String token = backend.tokenByUserId.remove(user.id);
            if (token != null) backend.userIdByToken.remove(token);
        }
        return Backend.Reply.ok(user.id);
    }

    /** The user's own account (or, with req_user_id, another user's profile). */
    private Backend.Reply userInfo(JsonObject request, Backend.User me) {
        String id = Backend.string(request, "req_user_id");
        Backend.User user = id == null || id.isEmpty() ? me : backend.user(id);
        if (user == null) return Backend.Reply.error(80);
        JsonObject data = new JsonObject();
        synchronized (backend) {
            for (String key : user.profile.keySet()) data.add(key, user.profile.get(key));
            if (data.has("about")) data.add("abt", data.remove("about"));
            data.addProperty("user_id", user.id);
            data.addProperty("user_name", user.name());
            data.addProperty("gender", user.gender);
            data.addProperty("bir", user.birthday);
            data.addProperty("ava_id", user.avatarId);
            data.addProperty("point", user.point);
            if (user == me) {
                data.addProperty("email", user.email);
                data.addProperty("update_email_flag", user.updateEmailFlag);
            }
        }
        data.addProperty("appeal_comment", CallOps.appealComment(user.id));
        return Backend.Reply.ok(data);
    }
}
