/*
 * Holds five public string fields of an authorization request, with no behaviour.
 */
package com.sydevia.data;

public class AlexaAuthorReq {
    public String client_id;
    public String  redirect_uri;
    public String  response_type;
    public String  scope;
    public String  state;
}
