package examples;

import android.widget.Button;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.LoginHarness;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.quadeno.mb.sdk.R;

import org.junit.Test;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * The login SDK as the game drives it, against the local server: init with the game's config,
 * the main login up to the login screen, then a guest login and a Zing ID login, printing what the
 * game's login observer received.
 */
public class LoginExample extends LoginHarness {
    private static final String[] NAMES = {"userID", "userName", "sessionID", "loginType", "countryCode",
            "accessToken", "token_expirationtime", "GGAuthcode", "socialID"};

    private void printLogin(int i) {
        waitFor(() -> logins.size() > i);
        String[] values = login(i);
        StringBuilder line = new StringBuilder("observer: onLoginSuccessful(");
        for (int v = 0; v < NAMES.length; v++) line.append(v == 0 ? "" : ", ").append(NAMES[v]).append('=').append(values[v]);
        System.out.println(line.append(')'));
    }

    @Test
    public void run() {
        endpoints.zingAccount("player1", "secret77", "1990-01-01");

        init();
        System.out.println("init: game " + Constants.GAMEID(game) + ", login server " + Constants.getURL(game));

        MTO_MainLoginActivity screen = loginScreen();
        LinearLayout channels = (LinearLayout) ((LinearLayout) screen.findViewById(R.id.channel_container)).getChildAt(0);
        StringBuilder buttons = new StringBuilder("mainLogin: login screen with");
        for (int i = 0; i < channels.getChildCount(); i++) buttons.append(" [").append(((Button) channels.getChildAt(i)).getText()).append(']');
        System.out.println(buttons);

        System.out.println("guest login:");
        click(screen, 1000);
        printLogin(0);

        System.out.println("Zing ID login as player1:");
        screen = loginScreen();
        click(screen, 1005);
        type(screen, R.id.userName, "player1");
        type(screen, R.id.userPass, "secret77");
        click(screen, R.id.submit);
        printLogin(1);
    }
}
