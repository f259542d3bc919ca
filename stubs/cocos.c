/* Stand-in for the Cocos engine's native library: built into libcocos.so so that loadCocos2dxLib has a library to load. */
