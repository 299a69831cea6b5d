package cn.belrilia.es.converter;

import cn.belrilia.es.entity.OrigiCipIdDoc;
import cn.belrilia.es.model.OrigiCipIdModel;

import org.springframework.stereotype.Component;

@Component
public class OrigiCipIdConverterImpl implements OrigiCipIdConverter {

    @Override
    public OrigiCipIdDoc entity2doc(OrigiCipIdModel entitys) {
        if ( entitys == null ) {
            return null;
        }

        // entity2doc and doc2model copy the same five fields in opposite directions; keep the two
        // in step when a field is added, or a round trip drops it.
        OrigiCipIdDoc origiCipIdDoc = new OrigiCipIdDoc();
        origiCipIdDoc.setOrgiData( entitys.getOrgiData() );
        origiCipIdDoc.setCipData( entitys.getCipData() );
        origiCipIdDoc.setUpdateDate( entitys.getUpdateDate() );
        origiCipIdDoc.setCipConvtSuccFlag( entitys.getCipConvtSuccFlag() );
        origiCipIdDoc.setIsIdConverted( entitys.getIsIdConverted() );

        return origiCipIdDoc;
    }

    @Override
    public OrigiCipIdModel doc2model(OrigiCipIdDoc entitys) {
        if ( entitys == null ) {
            return null;
        }

        OrigiCipIdModel origiCipIdModel = new OrigiCipIdModel();
        origiCipIdModel.setOrgiData( entitys.getOrgiData() );
        origiCipIdModel.setCipData( entitys.getCipData() );
        origiCipIdModel.setUpdateDate( entitys.getUpdateDate() );
        origiCipIdModel.setCipConvtSuccFlag( entitys.getCipConvtSuccFlag() );
        origiCipIdModel.setIsIdConverted( entitys.getIsIdConverted() );

        return origiCipIdModel;
    }
}
