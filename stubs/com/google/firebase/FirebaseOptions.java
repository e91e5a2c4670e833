package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseOptions (outside code): the project's keys, of which the
 * application id is required; there is no server to give them to.
 */
public final class FirebaseOptions {
    private FirebaseOptions() {
    }

    public static final class Builder {
        private String mApplicationId;

        /**
         * Only the application id is kept; the other setters ignore their argument, unlike
         * Firebase.
         */
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            return this;
        }

        public FirebaseOptions build() {
            if (mApplicationId == null || mApplicationId.isEmpty()) {
                throw new IllegalStateException("ApplicationId must be set.");
            }
            return new FirebaseOptions();
        }
    }
}
