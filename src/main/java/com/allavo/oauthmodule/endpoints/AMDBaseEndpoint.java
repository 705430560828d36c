package com.allavo.oauthmodule.endpoints;

import android.content.Context;
import android.widget.Toast;

import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.oauthmodule.AMDOAuthRequestInterceptor;
import com.allavo.oauthmodule.client.AMDNonSecuredClient;
import com.allavo.oauthmodule.client.AMDOAuthClient;
import com.allavo.util.AccountUtils;

import retrofit.RestAdapter;

/**
 * The base class for endpoints
 */
public class AMDBaseEndpoint {
    public static final String API_URL = System.getProperty("API_URL", "https://api.service.example");
    public static final String LOGGING_URL = System.getProperty("LOGGING_URL", "https://logging.service.example");
    /**
     * Flag to detect if we have to use the logging servers
     * We should change it, i.e. in the dev menu
     **/
    private static boolean IS_GO_TO_LOGGING_SERVER = false;
    /**
     * This is the information we commit via the request interceptor. Usually this is the software version
     */
    private static final String[] AGENT = {"22100114", "3.1.4"};

    IIOAuthImpl implementer;
    final RestAdapter restAdapter;

    /**
     * The flag is static, so the toggle applies to every endpoint, but only to those built after
     * it. Each endpoint picks its server and client once, in the constructor.
     */
    public static void changeGoToLoggingServer(final Context context)
    {
        IS_GO_TO_LOGGING_SERVER = !IS_GO_TO_LOGGING_SERVER;
        final String message = (IS_GO_TO_LOGGING_SERVER)?"We are now going to the logging server":"Debug mode off";
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public AMDBaseEndpoint(final RestAdapter.LogLevel logLevel, final IIOAuthImpl impl, final String url) {
        implementer = impl;

        final RestAdapter.Builder restBuilder = new RestAdapter.Builder();
        final String[] valsToCommit;
        // In logging mode the profile id and then the user name are appended to AGENT. The name is
        // added only when an id exists, and its spaces become underscores, e.g. "a b c" becomes
        // "a_b_c".
        if (isGoToLogginServer()) {
            // A non-null url overrides the default server in both modes.
            if (url != null)
                restBuilder.setEndpoint(url);
            else
                restBuilder.setEndpoint(LOGGING_URL);
            final String uid = AccountUtils.getAMDProfileId();
            final String[] vals;
            if (uid != null) {
                final String uname = AccountUtils.getAMDUserName();
                if (uname != null)
                    vals = new String[] {
                            AGENT[0],
                            AGENT[1],
                            uid,
                            uname.replace(" ", "_")
                    };
                else
                    vals = new String[] {
                            AGENT[0],
                            AGENT[1],
                            uid
                    };
            } else
                vals = new String[] {
                        AGENT[0],
                        AGENT[1]
                };
            valsToCommit = vals;
        } else {
            if (url != null)
                restBuilder.setEndpoint(url);
            else
                restBuilder.setEndpoint(API_URL);
            valsToCommit = AGENT;
        }
        final AMDOAuthRequestInterceptor requestInterceptor = new AMDOAuthRequestInterceptor(valsToCommit);
        restBuilder.setRequestInterceptor(requestInterceptor);
        // A null impl gives a client that adds no Authorization header.
        if (impl != null) {
            final AMDOAuthClient client = new AMDOAuthClient(impl);
            restBuilder.setClient(client);
        } else {
            final AMDNonSecuredClient client = new AMDNonSecuredClient();
            restBuilder.setClient(client);
        }
        restAdapter = restBuilder.build();
    }

    public IIOAuthImpl getImplementer() {
        return implementer;
    }

    public <T> T createInterface(final Class<T> sdkClass)
    {
        return restAdapter.create(sdkClass);
    }

    public boolean isGoToLogginServer() {
        return IS_GO_TO_LOGGING_SERVER;
    }

    /**
     * <p>
     *     Checks whether or not {@link #IS_GO_TO_LOGGING_SERVER} is true or not.
     *     If so, change the API server to the logging server {@link #LOGGING_URL} in the given url.
     * </p>
     * <p>
     *     You only should use this method if you need to parse the given url and use it after this.
     * </p>
     *
     * @param rawUrl    unmodified url
     *
     * @return  the given URL depending on {@link #IS_GO_TO_LOGGING_SERVER}
     */
    public static String manipulateURLIfNeeded(final String rawUrl)
    {
        // This is a plain text replacement, e.g. API_URL + "/users" becomes LOGGING_URL +
        // "/users". URLs on other hosts come back unchanged.
        if (IS_GO_TO_LOGGING_SERVER)
            return rawUrl.replace(API_URL, LOGGING_URL);
        else
            return rawUrl;
    }
}
