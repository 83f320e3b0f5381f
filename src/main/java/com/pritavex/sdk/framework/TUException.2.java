package com.pritavex.sdk.framework;
