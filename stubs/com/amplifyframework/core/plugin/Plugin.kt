// Stand-in for com.amplifyframework.core.plugin.Plugin (AWS Amplify for Android): what
// Amplify.addPlugin takes.
package com.amplifyframework.core.plugin

interface Plugin
