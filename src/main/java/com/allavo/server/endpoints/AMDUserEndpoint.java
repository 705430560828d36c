/*
 * Handles the current user's own record and account actions against /users paths. getEntity reads
 * the user and createEntity patches the nickname, both at /users/me. resetPassword, addToken and
 * removeToken are extra calls that return the raw Response instead of a parsed entity. Every
 * wrapped request follows the same steps: build the body inside runCore of an AMDBaseNetworkRun,
 * call run, then return getResult.
 */
package com.allavo.server.endpoints;

import android.content.ContentValues;

import com.allavo.handler.AMDNetworkResult;
import com.allavo.interfaces.IIOAuthImpl;
import com.allavo.model.pending.AMDPendingDeleteItem;
import com.allavo.model.pending.AMDPendingUserItem;
import com.allavo.oauthmodule.endpoints.AMDBaseNetworkRun;
import com.allavo.server.model.eventlog.AMDUserRestEntity;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;

public final class AMDUserEndpoint
        extends
        AMDBaseFeedEntityEndpoint<AMDPendingUserItem, AMDUserRestEntity> {
    private final UserService userService = createInterface(UserService.class);

    public AMDUserEndpoint(final IIOAuthImpl oAuthImpl) {
        super(oAuthImpl);
    }

    @Override
    public AMDNetworkResult<AMDUserRestEntity, RetrofitError> getEntity(final ContentValues cvs) {
        // cvs is ignored; the request always targets /users/me.
        final AMDBaseNetworkRun<AMDUserRestEntity> commenceGet =
                new AMDBaseNetworkRun<AMDUserRestEntity>() {
                    @Override
                    public AMDUserRestEntity runCore() {
                        return userService.getUser();
                    }
                };

        commenceGet.run();

        return commenceGet.getResult();
    }

    @Override
    public AMDNetworkResult<AMDUserRestEntity, RetrofitError> createEntity(
            final AMDPendingUserItem item
    ) {
        // Despite the create name, this sends a PATCH to /users/me that changes only the nickname,
        // which is set from the pending item's username.
        final AMDBaseNetworkRun<AMDUserRestEntity> commenceSet =
                new AMDBaseNetworkRun<AMDUserRestEntity>() {
                    @Override
                    public AMDUserRestEntity runCore() {
                        final NicknamedObject obj = new NicknamedObject();
                        obj.nickname = item.getUsername();
                        return userService.updateUser(obj);
                    }
                };

        commenceSet.run();

        return commenceSet.getResult();
    }

    @Override
    public AMDNetworkResult<HashMap<String, AMDUserRestEntity>, RetrofitError> getEntities(
            final ContentValues cvs
    ) {
        return null;
    }

    @Override
    public AMDNetworkResult<String, RetrofitError> deleteEntity(
            final AMDPendingDeleteItem item
    ) {
        return null;
    }

    @Override
    protected String getEndpointType() {
        return "users";
    }

    public AMDNetworkResult<Response, RetrofitError> resetPassword(
            final String email
    ) {
        final AMDBaseNetworkRun<Response> commenceReset =
                new AMDBaseNetworkRun<Response>() {
                    @Override
                    public Response runCore() {
                        // The email goes in a JSON body to /users/forgot/request, and the raw
                        // Response is returned so the caller can inspect its status.
                        final EmailItem item = new EmailItem();
                        item.email = email;
                        return userService.resetPassword(item);
                    }
                };

        commenceReset.run();

        return commenceReset.getResult();
    }

    public AMDNetworkResult<Response, RetrofitError> addToken(
            final String token
    ) {
        final AMDBaseNetworkRun<Response> commenceAddToken =
                new AMDBaseNetworkRun<Response>() {
                    @Override
                    public Response runCore() {
                        // The token is wrapped in a TokenItem and posted to the add path.
                        final TokenItem item = new TokenItem();
                        item.token = token;

                        return userService.addToken(item);
                    }
                };

        commenceAddToken.run();

        return commenceAddToken.getResult();
    }

    public AMDNetworkResult<Response, RetrofitError> removeToken(
            final String token
    ) {
        final AMDBaseNetworkRun<Response> commenceAddToken =
                new AMDBaseNetworkRun<Response>() {
                    @Override
                    public Response runCore() {
                        // Removal sends the same token and platform fields as addToken, only to
                        // the remove path.
                        final TokenItem item = new TokenItem();
                        item.token = token;

                        return userService.removeToken(item);
                    }
                };

        commenceAddToken.run();

        return commenceAddToken.getResult();
    }

    private interface UserService {
        @GET("/users/me")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDUserRestEntity getUser();

        @PATCH("/users/me")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        AMDUserRestEntity updateUser(
                @Body NicknamedObject nick
        );

        @POST("/users/forgot/request")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Response resetPassword(
                @Body EmailItem item
        );

        @POST("/users/me/device-token/add")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Response addToken(
                @Body TokenItem item
        );

        @POST("/users/me/device-token/remove")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Response removeToken(
                @Body TokenItem item
        );
    }

    /**
     * JSON body for updateUser; only nickname is sent.
     */
    class NicknamedObject {
        String nickname;
    }

    /**
     * JSON body for resetPassword.
     */
    private static class EmailItem {
        String email;
    }

    private static class TokenItem {
        String token;
        /**
         * Fixed at android for both add and remove requests, so every token is registered under
         * this platform.
         */
        String platform = "android";
    }

}
