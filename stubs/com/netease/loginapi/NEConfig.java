// Stand-in for the outside sign-in SDK's configuration: the product id and the key pair the app
// signs in with.
package com.netease.loginapi;

public class NEConfig {
    final String product;
    final String serverPublicKey;
    final String clientPrivateKey;

    NEConfig(NEConfigBuilder b) {
        product = b.product;
        serverPublicKey = b.serverPublicKey;
        clientPrivateKey = b.clientPrivateKey;
    }

    public static class NEConfigBuilder {
        private String product;
        private String serverPublicKey;
        private String clientPrivateKey;

        public NEConfigBuilder product(String product) {
            this.product = product;
            return this;
        }

        public NEConfigBuilder ursServerPublicKey(String key) {
            serverPublicKey = key;
            return this;
        }

        public NEConfigBuilder ursClientPrivateKey(String key) {
            clientPrivateKey = key;
            return this;
        }

        public NEConfig build() {
            return new NEConfig(this);
        }
    }
}
