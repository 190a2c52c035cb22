package eu.evmenia.videophone;

import android.os.AsyncTask;

import org.a.a_2;

public final class SoapRequestTask extends AsyncTask<String, Object, Object> {

    private static String namespace = "urn:xmethods-dpadws";
    private static String serviceName = "service-runonelement";
    private static String operationName = "SETVALUE";
    private static String soapActionNamespace = "urn:xmethods-dpadws";
    private static String waitTimeValue = "5";
    private static String optionalsValue = "NO-OPTIONALS";
    private static String hashCodeValue = "NO-HASHCODE";
    private static String callSourceValue = "REMOTE";
    
    @Override
    protected Object doInBackground(String... params) {
        // this should not be called from the UI thread of the application
        return sendSoapRequest(params);
    }

    private static Void sendSoapRequest(String... strings) {
        
        VPService.logger.log("send SOAP request", "SOAP");
        int wait = 0;
        
        // strings[0]: IP, strings[1]: ID, strings[2]: wait in msec
        String ip = strings[0];
        String id = strings[1];
        String waitstring = strings[2];
        if (!waitstring.contentEquals("")) wait = Integer.parseInt(waitstring);
        
        if (!id.contentEquals("") && !ip.contentEquals("")){ // Das SOAP-Objekt funktioniert nur mit ID und IP
                
            // Soap Parameter setzen
            org.a.a.g requestOn = new org.a.a.g(namespace, serviceName);
            org.a.a.g requestOff = new org.a.a.g(namespace, serviceName);
            requestOn.a("idobject", id);
            requestOn.a("operation", operationName);
            requestOn.a("payload", "1"); // value 1 = on
            requestOn.a("optionals", optionalsValue);
            requestOn.a("hashcode", hashCodeValue);
            requestOn.a("callsource", callSourceValue);
            requestOn.a("waittime", waitTimeValue);
    
            requestOff.a("idobject", id);
            requestOff.a("operation", operationName);
            requestOff.a("payload", "0"); // value 0 = off
            requestOff.a("optionals", optionalsValue);
            requestOff.a("hashcode", hashCodeValue);
            requestOff.a("callsource", callSourceValue);
            requestOff.a("waittime", waitTimeValue);
            
            // Request ins Envelope packen
            a_2 envelopeOn = new org.a.a.i();
            a_2 envelopeOff = new org.a.a.i();
            envelopeOn.b = requestOn;
            envelopeOff.b = requestOff;
            
            // SOAP Webservice URL
            org.a.b.a transportSE = new org.a.b.a("http://" + ip + "/cgi-bin/dpadws");
            
            transportSE.b = true;
    
            try {
                // Web Service aufrufen mit Action und Envelope as Parameter
                VPService.logger.log("send SOAP on - IP: " + ip + " ID: " + id, "SOAP");
                transportSE.a(soapActionNamespace, envelopeOn);
                if (wait == 0) wait = 2000;
                Thread.sleep(wait);
                VPService.logger.log("send SOAP off - IP: " + ip + " ID: " + id, "SOAP");
                transportSE.a(soapActionNamespace, envelopeOff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            VPService.logger.log("send SOAP failed, no ID/IP given", "SOAP");
        }
        return null;
    }
}
