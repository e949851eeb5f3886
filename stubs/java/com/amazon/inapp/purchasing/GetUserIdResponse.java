package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing: the answer to a user ID request (never sent here). */
public interface GetUserIdResponse {
    String getRequestId();

    String getUserIdRequestStatus();
}
