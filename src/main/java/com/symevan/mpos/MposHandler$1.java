package com.symevan.mpos;

class MposHandler$1 implements Runnable {
    MposHandler handler;

    @Override
    public void run() {
        try {
            // Connects 100 ms after start; an interrupt skips the connect.
            Thread.sleep(100);
            handler.connect();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
