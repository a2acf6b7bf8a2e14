// Stand-in for com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin (Amplify's Cognito auth
// plugin). The app calls no Amplify auth API, so it holds nothing.
package com.amplifyframework.auth.cognito

import com.amplifyframework.core.plugin.Plugin

class AWSCognitoAuthPlugin : Plugin
